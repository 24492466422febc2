/*
 * Declares a Fragment subclass that adds no members of its own.
 */
package com.talnevio.repairbook.base;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
