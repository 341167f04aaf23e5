/*
 * BaseFragment subclass that adds and overrides nothing.
 */
package com.mivorio.dev86290.app246320;

public final class EmptyFragment extends BaseFragment {
}
