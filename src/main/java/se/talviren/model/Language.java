package se.talviren.model;

import com.j256.ormlite.field.DatabaseField;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Class representing a fair language.
 */
public class Language extends Entity {
    /**
     * The name is the primary key.
     */
    @DatabaseField(id = true, index = true)
    @JsonProperty("Name")
    private String name;
    /**
     * Required column, so setFair must be called before a language is saved.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private Fair fair;

    //NOTE: Use default no-args constructor!
    Language(){}

    /**
     * Set the Fair that this Language is part of.
     * @param fair the Fair that this Language is part of
     */
    public void setFair(Fair fair) {
        this.fair = fair;
    }
}
