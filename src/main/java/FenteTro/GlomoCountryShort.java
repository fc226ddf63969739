package FenteTro;

public final class GlomoCountryShort {

    // Internal country ID
    private int id = -1;
    // Secondary internal country ID
    private int secId = -1;
    // Name of the country
    private String name = "";
    // Code of the country
    private String code = "";

    // Constructor
    public GlomoCountryShort(int id,
            String name, String code
    ) {
        this.id = id;
        this.secId = id;
        this.name = name;
        this.code = code;
    }

    // Get the Name of the country or code in case of no name
    public final String name() {
        if ("".equals(this.name)) {
            return (this.code);
        } else {
            return (this.name);
        }
    }

    // Get the code of the country
    public final String code() {
        return (this.code);
    }

    // Set the name of the country and return it
    public final String name(String name) {
        this.name = name;
        return (name);
    }

    // Set the code of the country and return it
    public final String code(String code) {
        this.code = code;
        return (code);
    }

    // Get the internal ID
    public final int id() {
        return (this.id);
    }

    // Get the secondary internal ID
    public final int sec_id() {
        return (this.secId);
    }

    // Set the secondary internal ID and return it
    public final int sec_id(int sec_id) {
        this.secId = sec_id;
        return (sec_id);
    }
}
