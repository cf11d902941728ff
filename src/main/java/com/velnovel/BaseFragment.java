/*
 * Empty Fragment subclass used as a common fragment base type.
 */
package com.velnovel;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
