/*
 * Wraps one name string given at construction; there is no setter, so it cannot change afterwards.
 */
package ke.co.techmata.uamuzi.models;

public class SearchModel {

    private String vName;

    public SearchModel(String vName)
    {
        this.vName = vName;
    }

    public String getVName() {
        return vName;
    }
}
