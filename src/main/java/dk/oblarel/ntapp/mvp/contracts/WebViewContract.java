/*
 * Declares empty View and Presenter interfaces with no methods in either.
 */
package dk.oblarel.ntapp.mvp.contracts;

public interface WebViewContract {

    interface View {

    }

    interface Presenter {

    }
}
