package dk.oblarel.ntapp.mvp.views.listeners;

/**
 * This callback carries no arguments, so implementers must get any result data themselves.
 */
public interface MainMenuActivityResultListener {
    /**
     * Function is called when a main menu activity result is received
     */
    void mainMenuResult();
}
