/*
 * Empty common base for app fragments; it adds nothing to Fragment.
 */
package com.teltazo.driver.support.component;

import android.support.v4.app.Fragment;

public class SupportFragment extends Fragment
{
}
