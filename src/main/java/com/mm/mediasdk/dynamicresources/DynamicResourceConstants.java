/*
 * Collects the dynamic resource module's shared constants: feature flags, item names used as
 * registry keys, suffixes, a public key, asset locations, source and error codes, and a counter
 * that hands out rising load priorities.
 */
package com.mm.mediasdk.dynamicresources;

public class DynamicResourceConstants {

    /**
     * All three flags are compile-time constants, so Java inlines them into every class that reads
     * them; changing one means rebuilding those classes too.
     */
    public static final boolean SERVER_CONFIG_TOGGLE = true;
    public static final boolean IS_DEBUG_OR_BETA = true;
    public static final boolean JNI_TOGGLE = true;

    /**
     * ModelResourceManager registers only six of these names in its map, and its loadSource throws
     * for any name it did not register.
     */
    public static final String ITEM_NAME_MMCV_MACE_FD_MODEL = "mmcv_android_mace_fd_model";
    public static final String ITEM_NAME_MMCV_FA_MODEL = "mmcv_android_fa_model";
    public static final String ITEM_NAME_MMCV_MACE_MOMENT_SG_MODEL = "mmcv_android_mace_moment_sg_model";
    public static final String ITEM_NAME_MMCV_OD_MODEL = "mmcv_android_od_model";
    public static final String ITEM_NAME_MMCV_HAND_MODEL = "mmcv_android_handgesture_model";
    public static final String ITEM_NAME_MMCV_BODYLANDMARK_MODEL = "mmcv_android_bodylandmark_model";

    public static final String ITEM_NAME_MMCV_MACE_BODYDETECT_MODEL = "mmcv_android_mace_bodydetect_model";
    public static final String ITEM_NAME_MMCV_FD_MODEL = "mmcv_android_fd_model";
    public static final String ITEM_NAME_MMCV_PINCHFACE_FD_MODEL = "mmcv_android_facedetect_model";
    public static final String ITEM_NAME_MMCV_ANIMOJI_FD_MODEL = "mmcv_android_fd_87_model";
    public static final String ITEM_NAME_MMCV_ANIMOJI_FACERIG_MODEL= "mmcv_android_facerigv2_model";
    public static final String ITEM_NAME_MMCV_SG_MODEL = "mmcv_android_sg_model";
    public static final String ITEM_NAME_MMCV_MACE_SG_MODEL = "mmcv_android_mace_sg_model";
    public static final String ITEM_NAME_MMCV_MOMENT_SG_MODEL = "mmcv_android_moment_sg_model";
    public static final String ITEM_NAME_MMCV_FRECOG_MODEL = "mmcv_android_frecog_model";
    public static final String ITEM_NAME_MMCV_DR_MODEL = "mmcv_android_dr_model";
    public static final String ITEM_NAME_MMCV_BD_MODEL = "mmcv_android_barenessdetect_model";
    public static final String ITEM_NAME_MMCV_GP_MODEL = "mmcv_android_gp_model";
    public static final String ITEM_NAME_MMCV_EXPRESS_MODEL = "mmcv_android_express_model";
    public static final String ITEM_NAME_MMCV_BODYDETECT_MODEL = "mmcv_android_bodydetect_model";
    public static final String ITEM_NAME_MMCV_BODYDETECT_MODEL_BLACK = "mmcv_android_bodydetect_model_black";
    public static final String ITEM_NAME_MMCV_ANDROID_ARPET_MODEL = "mmcv_android_arpet_model";
    public static final String ITEM_NAME_MMCV_BEAUTY_SCORE_MODEL = "mmcv_android_beautyscore_model";

    public static final String SP_RESOURCE_VERSION_SUFFIX = "_dy_version";
    public static final String SP_RESOURCE_GUID_SUFFIX = "_dy_guid";


    public static final String DIRECTORY_ROOT_NAME = "mm_source";
    /**
     * The key is split over literals joined with +, which still compile to one constant string;
     * the pieces must stay in this order with nothing added between them.
     */
    public static final String PUBLIC_KEY =

        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDVl7RSe3IiaSjhyCQzxZLbsBv4OAog"

    + "EQMYz/FR28eFkNStxFCWn4H063ava2518kuTqh+KCqTwB+5ZAGhnwjUGiM1kgLsMFHwc"

    + "zyxeqYLUYQ1/nZMYuRax5NHUOcryueKu4Q00oHpDca5LPFZUFrL0KVPsgygrMs2S3K3a"

    + "9nvZQwIDAQAB";

    public static final long MAX_FILE_LENGTH_FOR_4G = 1024;

    public static final String ASSET_DIR = "resource";
    public static final String ASSET_RESOURCE_SUFFIX = ".zip";

    public static final int SOURCE_INCOME_FULL = 1;
    public static final int SOURCE_INCOME_PATCH = 2;
    public static final int SOURCE_INCOME_SD_CARD = 3;
    public static final int SOURCE_INCOME_SEER = 4;

    /**
     * Error codes run from 1 to 15 without gaps, with 10000 for anything else; a new code must not
     * reuse a value, since readers inline these constants.
     */
    public static final int ERROR_TYPE_SERVER_CONFIG = 1;
    public static final int ERROR_TYPE_COPY_ASSET = 2;
    public static final int ERROR_TYPE_DOWN_FULL = 3;
    public static final int ERROR_TYPE_DOWN_PATCH = 4;
    public static final int ERROR_TYPE_APPLY_PATCH = 5;
    public static final int ERROR_TYPE_RENAME_FILE = 6;
    public static final int ERROR_TYPE_UN_CATCH = 7;
    public static final int ERROR_TYPE_VERIFY_MD5 = 8;
    public static final int ERROR_TYPE_UNZIP = 9;
    public static final int ERROR_TYPE_VERIFY_SIGN = 10;
    public static final int ERROR_TYPE_BACKUP_ZIP = 11;
    public static final int ERROR_TYPE_FORBID_DOWNLOAD_FOR_4G = 12;
    public static final int ERROR_TYPE_LOAD_RESOURCE = 13;
    public static final int ERROR_TYPE_FLING_HANDLER = 14;
    public static final int ERROR_TYPE_DOWNLOAD_404 = 15;
    public static final int ERROR_TYPE_OTHER = 10000;

    /**
     * Holds the shared priority counter; value is public and mutable and starts at 3.
     */
    public static final class PriorityCounter {

        public static long value = 3;
    }

    /**
     * Pre-increments before returning, so the first call gives 4 and each later call gives one
     * more; loadSource stamps all items of one request with a single such value.
     */
    static long higherPriority() {
        return ++PriorityCounter.value;
    }
}
