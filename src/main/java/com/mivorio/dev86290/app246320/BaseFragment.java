package com.mivorio.dev86290.app246320;

// Type only: the base of EmptyFragment.
public class BaseFragment extends android.app.Fragment {
}
