package kr.co.ralnerio.atxpertbus;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import app.util.PrefStore;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void a(){

        String tokenId = FirebaseInstanceId.j().b();
        PrefStore.setValue(this.getApplicationContext(), "tokenId", tokenId);
    }

}
