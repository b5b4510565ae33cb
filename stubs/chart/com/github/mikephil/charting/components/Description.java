/*
 * Stand-in for MPAndroidChart, which no registry here serves: only the members that the app calls,
 * written from those callers.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
