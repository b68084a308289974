// Stand-in for Firebase Authentication's PhoneAuthCredential: a verification id that PhoneAuthProvider issued and the code the user typed.
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential {
    private final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    @Override
    FirebaseUser toUser() throws FirebaseAuthException {
        String phoneNumber = PhoneAuthProvider.numberFor(verificationId);
        if (phoneNumber == null) {
            throw new FirebaseAuthException("ERROR_INVALID_VERIFICATION_ID", "The verification ID used to create the phone auth credential is invalid.");
        }
        // Any six digits pass, where Firebase accepts only the code its SMS carried.
        if (smsCode == null || !smsCode.matches("[0-9]{6}")) {
            throw new FirebaseAuthException("ERROR_INVALID_VERIFICATION_CODE", "The sms verification code used to create the phone auth credential is invalid.");
        }
        return new FirebaseUser(FirebaseAuth.uidFor("phone:" + phoneNumber), false, phoneNumber, null, null, null, PhoneAuthProvider.PROVIDER_ID);
    }
}
