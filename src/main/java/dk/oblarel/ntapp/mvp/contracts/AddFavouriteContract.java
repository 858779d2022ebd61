/*
 * Pairs empty View and Presenter interfaces, neither of which declares methods.
 */
package dk.oblarel.ntapp.mvp.contracts;

public interface AddFavouriteContract {

    interface View {

    }

    interface Presenter {

    }

}
