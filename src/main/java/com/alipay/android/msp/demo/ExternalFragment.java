/*
 * An empty support-library Fragment that adds nothing to the base class.
 */
package com.alipay.android.msp.demo;

import android.support.v4.app.Fragment;

public class ExternalFragment extends Fragment {
	
}
