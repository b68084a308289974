// Stand-in for Firebase Authentication's PhoneAuthProvider (no SMS is sent): a number in E.164 form (+ and 8 to 15 digits) gets a verification id, and any 6-digit code completes it; another number fails.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    public static final String PROVIDER_ID = "phone";
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final Map<String, String> NUMBERS_BY_VERIFICATION_ID = new ConcurrentHashMap<>();

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        // The timeout, unit and activity go unused, and onVerificationCompleted is never called
        // here, unlike instant verification or auto-retrieval in Firebase.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (phoneNumber == null || !phoneNumber.matches("\\+[1-9][0-9]{7,14}")) {
                    callbacks.onVerificationFailed(new FirebaseAuthException("ERROR_INVALID_PHONE_NUMBER",
                            "The format of the phone number provided is incorrect."));
                    return;
                }
                String verificationId = UUID.randomUUID().toString();
                // Ids are kept only in this process's memory, so an id saved across a process
                // restart fails, unlike Firebase's.
                NUMBERS_BY_VERIFICATION_ID.put(verificationId, phoneNumber);
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        if (verificationId == null || verificationId.isEmpty()) throw new IllegalArgumentException("Given String is empty or null");
        if (smsCode == null || smsCode.isEmpty()) throw new IllegalArgumentException("Given String is empty or null");
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    static String numberFor(String verificationId) {
        return NUMBERS_BY_VERIFICATION_ID.get(verificationId);
    }

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}
