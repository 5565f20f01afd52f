/*
 * Empty common base for app activities; it adds nothing to AppCompatActivity.
 */
package com.teltazo.driver.support.component;

import android.support.v7.app.AppCompatActivity;

public class SupportActivity extends AppCompatActivity
{
}
