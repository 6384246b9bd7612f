// Stand-in for the head unit's Bluetooth SDK: the paired devices presenter.
package com.vallanix.bpresenter.bluetooth.presenters;

import android.content.Context;

import com.vallanix.bpresenter.bluetooth.contracts.IPairedContract;

public class PairedPresenter extends BasePresenter<IPairedContract.IPairedView> implements IPairedContract.IPairedPresenter {
    public PairedPresenter(Context context) {
        super(context);
    }
}
