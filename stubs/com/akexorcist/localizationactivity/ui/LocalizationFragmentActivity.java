/*
 * Stand-in for the localization library's activity base, which no published version holds: an
 * AppCompatActivity (the app follows the system language).
 */
package com.akexorcist.localizationactivity.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Empty here: this stub applies no locale handling of its own, unlike the library's class.
 */
public class LocalizationFragmentActivity extends AppCompatActivity {
}
