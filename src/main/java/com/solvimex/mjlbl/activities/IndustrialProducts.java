package com.solvimex.mjlbl.activities;

import androidx.appcompat.app.AppCompatActivity;

/** The industrial lubricants (see the catalogue issue). */
public class IndustrialProducts extends AppCompatActivity {
}
