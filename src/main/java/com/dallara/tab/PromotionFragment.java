/*
 * An empty fragment with no code beyond its base class.
 */
package com.dallara.tab;

import com.dallara.base.BaseFragment;

public class PromotionFragment extends BaseFragment {
}
