/*
 * Holds one TextView reference in the package-private field tv.
 */
package com.zalmeren.eClass.adapter;

import android.widget.TextView;

class ClasViewLfet {
	TextView tv;
	
}
