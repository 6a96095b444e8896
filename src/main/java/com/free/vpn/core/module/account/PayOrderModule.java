package com.free.vpn.core.module.account;

import com.free.vpn.core.dao.PayOrderInfoDao;
import com.free.vpn.core.dao.model.PayOrderInfo;
import com.free.vpn.core.module.BaseModule;

import java.util.List;

import org.greenrobot.greendao.c.f;
import org.greenrobot.greendao.c.h;

public class PayOrderModule extends BaseModule {

    private final String TAG = PayOrderModule.class.getSimpleName();


    public final void savePayOrder(PayOrderInfo payOrderInfo) {
        getPayOrderDao().bW(payOrderInfo);
    }


    public final PayOrderInfo findPayOrder(String orderId) {
        h cond = PayOrderInfoDao.Properties.mOrderId.cb(orderId);
        List<PayOrderInfo> list = f.a(getPayOrderDao())
                .a(cond)
                .Ub()
                .list();
        // Returns only the first match, or null when no order with this id is stored.
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Needs attach to have set app first.
     */
    private PayOrderInfoDao getPayOrderDao() {
        return app.getSystemModule().daoSession.payOrderInfoDao;
    }
}
