package com.torbedor.eva.main.api.provider;

import android.app.Activity;

import com.torbedor.router.api.Router;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** The privacy consent: its state and the dialog that asks for it. */
public interface IPrivacyProvider {
    String PATH = "/main/main/PrivacyProvider";

    static IPrivacyProvider insOrNull() {
        Object p = Router.getInstance().getProvider(PATH);
        return p instanceof IPrivacyProvider ? (IPrivacyProvider) p : null;
    }

    int getPrivacyDisagreedCount();

    void setPrivacyDisagreedCount(int count);

    boolean isPrivacyAgreed();

    void setPrivacyAgreed(boolean agreed);

    boolean isNetworkAllowed();

    void setNetworkAllowed(boolean allowed);

    /** Shows the consent dialog; [callback] gets 1 for agree, 2 for disagree. */
    void showPrivacyDialog(Activity activity, Function1<Integer, Unit> callback);
}
