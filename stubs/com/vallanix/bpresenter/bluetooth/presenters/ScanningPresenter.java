// Stand-in for the head unit's Bluetooth SDK: the scanning presenter.
package com.vallanix.bpresenter.bluetooth.presenters;

import android.content.Context;

import com.vallanix.bpresenter.bluetooth.contracts.IScanningContract;

public class ScanningPresenter extends BasePresenter<IScanningContract.IScanningView> implements IScanningContract.IScanningPresenter {
    public ScanningPresenter(Context context) {
        super(context);
    }
}
