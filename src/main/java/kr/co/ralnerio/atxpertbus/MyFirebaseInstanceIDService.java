package kr.co.ralnerio.atxpertbus;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import d.d.a.a.c.d.t;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void a(){

        String tokenId = FirebaseInstanceId.j().b();
        t.a(this.getApplicationContext(), "tokenId", tokenId);
    }

}
