/*
 * The view is empty; the presenter fetches an auth token, terms and privacy policy.
 */
package dk.oblarel.ntapp.mvp.contracts;

public interface SplashContract {

    interface View {

    }

    interface Presenter {
        void getAuthToken();
        void getTerms();
        void getPrivacyPolicy();
    }
}
