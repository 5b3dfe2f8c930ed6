/*
 * Custom home fragment whose content type is DataType.CUSTOM_UI_DISCOVER.
 */
package io.cynoto.ui.fragment;

import io.cynoto.constants.DataType;

public class DiscoveryFragment extends CustomFragment {

    @Override
    protected DataType getDataType() {
        return DataType.CUSTOM_UI_DISCOVER;
    }
}
