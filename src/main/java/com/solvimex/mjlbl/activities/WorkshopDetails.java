package com.solvimex.mjlbl.activities;

import androidx.appcompat.app.AppCompatActivity;

/** A workshop's details (see the appointments issue). */
public class WorkshopDetails extends AppCompatActivity {
}
