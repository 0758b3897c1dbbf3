package com.gardetra.club.coach;

/**
 * Base of the screens that hold fragments; SuperActivity already is a FragmentActivity.
 */
public abstract class SuperFragmentActivity extends SuperActivity {
}
