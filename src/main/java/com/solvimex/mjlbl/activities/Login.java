package com.solvimex.mjlbl.activities;

import androidx.appcompat.app.AppCompatActivity;

/** Sign in (see the accounts issue). */
public class Login extends AppCompatActivity {
}
