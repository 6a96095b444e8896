/*
 * Saves and looks up payment orders by order id through the order DAO of the system module's
 * session.
 */
package com.free.vpn.core.module.account;

import com.free.vpn.core.dao.PayOrderInfoDao;
import com.free.vpn.core.dao.model.PayOrderInfo;
import com.free.vpn.core.module.BaseModule;

import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

public class PayOrderModule extends BaseModule {

    private final String TAG = PayOrderModule.class.getSimpleName();


    /**
     * insertOrReplace overwrites a stored order with the same key.
     */
    public final void savePayOrder(PayOrderInfo payOrderInfo) {
        getPayOrderDao().insertOrReplace(payOrderInfo);
    }


    public final PayOrderInfo findPayOrder(String orderId) {
        WhereCondition cond = PayOrderInfoDao.Properties.mOrderId.eq(orderId);
        List<PayOrderInfo> list = getPayOrderDao().queryBuilder()
                .where(cond)
                .build()
                .list();
        // Using list() rather than unique() means duplicate order ids return the first row instead
        // of throwing; no match gives null.
        return list.size() > 0 ? list.get(0) : null;
    }

    private PayOrderInfoDao getPayOrderDao() {
        return app.getSystemModule().daoSession.payOrderInfoDao;
    }
}
