package dk.oblarel.ntapp.models.base;

/**
 * Common base of the app's own models. The id is the server's row id where a model was built from
 * one, and stays null otherwise.
 */
public abstract class BaseModel {

    private Integer id;

    public void setId(Integer id) {
        this.id = id;
    }
}
