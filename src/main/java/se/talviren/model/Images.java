package se.talviren.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.codehaus.jackson.annotate.JsonProperty;

import se.talviren.data.IDatabaseHelper;

/**
 * Class representing the set of images.
 */
@DatabaseTable(tableName = "images")
public class Images extends Entity {
    /**
     * Fixed id 0. Because the tables are cleared on persist, there is only ever one row.
     */
    @DatabaseField(id = true, index = true)
    private int id = 0;
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    @JsonProperty("LoadingScreenImage")
    private ImageResource loadingScreen;
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    @JsonProperty("MainImage")
    private ImageResource mainImage;
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    @JsonProperty("MainBackgroundImage")
    private ImageResource mainBackgroundImage;
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    @JsonProperty("CompanyLogoImage")
    private ImageResource companyLogoImage;
    /**
     * Only the promotion icon may be absent.
     */
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    @JsonProperty("PromotionIcon")
    private ImageResource promotionIcon;

    //NOTE: Use default no-args constructor!
    Images(){}

    /**
     * Get the loading screen image.
     *
     * @return loading screen image resource
     */
    public ImageResource getLoadingScreen() {
        return loadingScreen;
    }

    /**
     * Get the main image.
     *
     * @return main image resource
     */
    public ImageResource getMainImage() {
        return mainImage;
    }

    /**
     * Get the promotion icon image.
     *
     * @return promotion icon image resource
     */
    public ImageResource getPromotionIcon() {
        return promotionIcon;
    }

    /**
     * Get the main background image.
     *
     * @return main background image resource
     */
    public ImageResource getMainBackgroundImage() {
        return mainBackgroundImage;
    }

    /**
     * Get the company logo image.
     *
     * @return company logo image resource
     */
    public ImageResource getCompanyLogoImage() {
        return companyLogoImage;
    }

    @Override
    public boolean persist(IDatabaseHelper databaseHelper) {
        boolean success = true;

        // Clearing ImageResource drops every image row, not only those belonging to this set.
        databaseHelper.clearTable(Images.class);
        databaseHelper.clearTable(ImageResource.class);

        // Resources are saved first so their generated ids exist for the foreign columns. && stops
        // at the first failure and skips the rest.
        success = (loadingScreen.persist(databaseHelper) && mainImage.persist(databaseHelper)
                && mainBackgroundImage.persist(databaseHelper) && companyLogoImage.persist(databaseHelper));

        if(promotionIcon != null)
            success = (success && promotionIcon.persist(databaseHelper));

        // The Images row is written only if every image was saved.
        if (success)
            success = super.persist(databaseHelper);

        return success;
    }
}
