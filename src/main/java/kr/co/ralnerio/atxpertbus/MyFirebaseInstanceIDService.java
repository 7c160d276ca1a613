/*
 * Stores each refreshed FCM registration token under the tokenId preference key, where
 * AppBridge.getTokenId hands it to the page.
 */
package kr.co.ralnerio.atxpertbus;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import app.util.PrefStore;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh(){

        String tokenId = FirebaseInstanceId.getInstance().getToken();
        PrefStore.setValue(this.getApplicationContext(), "tokenId", tokenId);
    }

}
