/*
 * Builds a DAO for each of the eight entity types under one identity scope and registers them with
 * the session. The constructor copies each DaoConfig that DaoMaster registered and sets its
 * identity scope. It then creates each DAO on that copy and maps the entity class to the DAO, so
 * AbstractDaoSession's generic calls reach it. Five DAOs are public fields for direct use; the
 * other three are reachable through that mapping.
 */
package com.free.vpn.core.dao;

import com.free.vpn.core.dao.model.AccountHelpInfo;
import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.dao.model.PayOrderInfo;
import com.free.vpn.core.dao.model.ReportEventInfo;
import com.free.vpn.core.dao.model.UserInfo;
import com.free.vpn.core.dao.model.VideoInfo;
import com.free.vpn.core.dao.model.WebSiteInfo;
import com.free.vpn.core.dao.model.WebSiteType;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public final class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; each holds the identity-scope cache for this
     * session only.
     */
    private final DaoConfig accountInfoConfig;
    private final DaoConfig accountHelpInfoConfig;
    private final DaoConfig userInfoConfig;
    private final DaoConfig webSiteInfoConfig;
    private final DaoConfig webSiteTypeConfig;
    private final DaoConfig videoInfoConfig;
    private final DaoConfig payOrderInfoConfig;
    private final DaoConfig reportEventInfoConfig;

    /**
     * Public, so callers can query this table directly, e.g.
     * session.accountInfoDao.queryBuilder().
     */
    public final AccountInfoDao accountInfoDao;

    public final AccountHelpInfoDao accountHelpInfoDao;

    public final UserInfoDao userInfoDao;

    /**
     * Private with no accessor here; it is used through the class-to-DAO mapping, e.g.
     * session.insert(webSiteInfo).
     */
    private final WebSiteInfoDao webSiteInfoDao;

    private final WebSiteTypeDao webSiteTypeDao;

    private final VideoInfoDao videoInfoDao;

    public final PayOrderInfoDao payOrderInfoDao;

    public final ReportEventInfoDao reportEventInfoDao;
    
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloned so that initIdentityScope gives this session its own cache and leaves the
        // master's config, which every session copies, unchanged. If DaoMaster did not register
        // the class, get returns null and clone throws.
        accountInfoConfig = daoConfigMap.get(AccountInfoDao.class).clone();
        accountInfoConfig.initIdentityScope(type);

        accountHelpInfoConfig = daoConfigMap.get(AccountHelpInfoDao.class).clone();
        accountHelpInfoConfig.initIdentityScope(type);

        userInfoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoConfig.initIdentityScope(type);

        webSiteInfoConfig = daoConfigMap.get(WebSiteInfoDao.class).clone();
        webSiteInfoConfig.initIdentityScope(type);

        webSiteTypeConfig = daoConfigMap.get(WebSiteTypeDao.class).clone();
        webSiteTypeConfig.initIdentityScope(type);

        videoInfoConfig = daoConfigMap.get(VideoInfoDao.class).clone();
        videoInfoConfig.initIdentityScope(type);

        payOrderInfoConfig = daoConfigMap.get(PayOrderInfoDao.class).clone();
        payOrderInfoConfig.initIdentityScope(type);

        reportEventInfoConfig = daoConfigMap.get(ReportEventInfoDao.class).clone();
        reportEventInfoConfig.initIdentityScope(type);

        // Each DAO is created only after its config has a scope, and it keeps a reference to this
        // session.
        accountInfoDao = new AccountInfoDao(accountInfoConfig, this);
        accountHelpInfoDao = new AccountHelpInfoDao(accountHelpInfoConfig, this);
        userInfoDao = new UserInfoDao(userInfoConfig, this);
        webSiteInfoDao = new WebSiteInfoDao(webSiteInfoConfig, this);
        webSiteTypeDao = new WebSiteTypeDao(webSiteTypeConfig, this);
        videoInfoDao = new VideoInfoDao(videoInfoConfig, this);
        payOrderInfoDao = new PayOrderInfoDao(payOrderInfoConfig, this);
        reportEventInfoDao = new ReportEventInfoDao(reportEventInfoConfig, this);

        // Maps each entity class to its DAO, so generic calls such as insert(entity) or
        // load(WebSiteInfo.class, key) pick the DAO by the entity's class.
        super.registerDao(AccountInfo.class, accountInfoDao);
        super.registerDao(AccountHelpInfo.class, accountHelpInfoDao);
        super.registerDao(UserInfo.class, userInfoDao);
        super.registerDao(WebSiteInfo.class, webSiteInfoDao);
        super.registerDao(WebSiteType.class, webSiteTypeDao);
        super.registerDao(VideoInfo.class, videoInfoDao);
        super.registerDao(PayOrderInfo.class, payOrderInfoDao);
        super.registerDao(ReportEventInfo.class, reportEventInfoDao);
    }

    @Override
    public final <T> void registerDao(Class<T> entityClass, AbstractDao<T, ?> dao) {
        super.registerDao(entityClass, dao);
    }
}
