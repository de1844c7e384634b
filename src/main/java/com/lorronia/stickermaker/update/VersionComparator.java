/*
 * Decides whether the Play Store version string is newer than the installed app. Names that are
 * equal, ignoring case, are never treated as an update. A store name whose digits, after removing
 * dots, parse to a positive int goes to a segment-by-segment comparison. Anything else, such as
 * the "0" PlayStoreVersionTask sends for a non-numeric version, falls back to comparing dates.
 * Parse failures are caught and leave a zero or the previous value instead of throwing.
 */
package com.lorronia.stickermaker.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.lorronia.stickermaker.utils.DateFormatUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

class VersionComparator {

    /**
     * The phone side uses versionName and lastUpdateTime, the last update time in epoch
     * milliseconds, which is turned into a decimal string for the date path.
     */
    static boolean isUpdateAvailable(Context context, PackageInfo packageInfo, String appStoreVersion, String date) {
        String phoneVersionName = packageInfo.versionName;
        String phoneBuildDate = String.valueOf(packageInfo.lastUpdateTime);

        // Identical names return before any parsing, e.g. "1.2" against "1.2" gives false even
        // when the dates differ.
        if (phoneVersionName.equalsIgnoreCase(appStoreVersion))
            return false;

        return isNewerVersion(phoneVersionName,
                appStoreVersion,
                phoneBuildDate,
                date);
    }

    private static boolean isNewerVersion(String appPhoneName, String appStoreName, String appPhoneBuildDate, String appStoreBuildDate) {

        // Stays 0 when the store name is not numeric after removing dots (e.g. "1.2-beta"), when
        // it exceeds int range (e.g. eleven digits) or when it is all zeros (e.g. "0.0"). Each of
        // these cases takes the date path.
        long versionCode = 0;
        try {
            versionCode = Integer.parseInt(appStoreName.replace(".", ""));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // if a version code is not provided, attempt to identify version by build date
        if (versionCode > 0) {
            //split the version value by "." to get number value
            List<String> phoneVersionList = new LinkedList<>(Arrays.asList(appPhoneName.split("\\.")));
            // Both names are split on literal dots into mutable LinkedLists, because the padding
            // step appends and replaces elements and Arrays.asList alone is fixed-size.
            List<String> storeVersionList = new LinkedList<>(Arrays.asList(appStoreName.split("\\.")));
            return isNewerSegmentedVersion(phoneVersionList, storeVersionList);

        } else {
            return isNewerBuildDate(appPhoneBuildDate, appStoreBuildDate);
        }
    }

    /**
     * Converts the phone's millisecond string to text with formatDate and back with parseDate, so
     * both sides pass through parseDate. An unparseable phone value leaves the text empty and
     * returns false; a parse failure on either side leaves that side at 0 before the comparison.
     */
    private static boolean isNewerBuildDate(String appPhoneBuildDate, String appStoreBuildDate) {
        long oldVersion = 0;
        long newVersion = 0;

        String buildDate = "";
        try {
            buildDate = DateFormatUtils.formatDate(Long.valueOf(appPhoneBuildDate));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if(!TextUtils.isEmpty(buildDate)){
            try {
                oldVersion = DateFormatUtils.parseDate(buildDate);
                newVersion = DateFormatUtils.parseDate(appStoreBuildDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Strictly greater, so equal dates mean no update.
            return newVersion > oldVersion;
        }

        return false;
    }

    /**
     * Mutates both lists while padding. Returns true at the first growing prefix where the phone
     * value is below the store value, and false if there is none.
     */
    private static boolean isNewerSegmentedVersion(List<String> phoneVersionList, List<String> storeVersionList) {
        try {
            // A different numeric first segment decides at once, e.g. store "3.0" against phone
            // "2.9" gives true and store "2.10" against phone "3.0" false. A non-numeric first
            // segment falls through to the padded comparison.
            int storeMajor = Integer.parseInt(storeVersionList.get(0));
            int phoneMajor = Integer.parseInt(phoneVersionList.get(0));

            if(storeMajor > phoneMajor)
                return true;
            if(storeMajor < phoneMajor)
                return false;

        }catch (NumberFormatException e){
            e.printStackTrace();
        }

        // Declared here but only used as the loop index of the final comparison.
        int phoneVersionListIndex;
        // Phone longer: walks all phone segments except the last one. Each store segment shorter
        // than its phone counterpart gets exactly one "0" appended, since num is always 0 when i
        // equals storeVersionListItem. A missing store segment is added as "0". E.g. phone
        // "1.10.0" against store "1.2" turns store "2" into "20".
        if (phoneVersionList.size() > storeVersionList.size()) {
            try {
                for (int index = 0; index < phoneVersionList.size() - 1; index++) {
                    int storeVersionListItem;
                    if(index  <= storeVersionList.size() - 1)
                        storeVersionListItem = storeVersionList.get(index).length();
                    else
                        storeVersionListItem = 0;
                    int phoneVersionListItem = phoneVersionList.get(index).length();

                    if (phoneVersionListItem > storeVersionListItem) {
                        int num = 0;
                        for (int i = 0; i < phoneVersionListItem; i++) {

                            // append a zero to the shorter store segment
                            if (i == storeVersionListItem) {
                                num = storeVersionListItem - i;
                                if(num < 0)
                                    num = 0;

                                StringBuilder value;

                                if(index  <= storeVersionList.size() - 1)
                                    value = new StringBuilder(storeVersionList.get(index));
                                else
                                    value = new StringBuilder();

                                for (int zero = 0; zero <= num; zero++)
                                    value.append("0");

                                // A length of 0 means the index is past the end of the store list,
                                // or the segment is empty, so the value is appended to the end
                                // instead of set.
                                if(storeVersionListItem == 0)
                                    storeVersionList.add(value.toString());
                                else
                                    storeVersionList.set(index, value.toString());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (phoneVersionList.size() < storeVersionList.size()) {

            // Store longer: walks every store segment, appending one "0" to each shorter phone
            // segment and adding "0" for each missing one. E.g. phone "1.2" against store "1.2.1"
            // becomes "1.2.0".
            try {

                for (int index = 0; index < storeVersionList.size(); index++) {

                    int phoneVersionListItem;
                    int storeVersionListItem;
                    if(index  <= phoneVersionList.size() - 1)
                        phoneVersionListItem = phoneVersionList.get(index).length();
                    else
                        phoneVersionListItem = 0;

                    storeVersionListItem = storeVersionList.get(index).length();

                    if (phoneVersionListItem < storeVersionListItem) {

                        int num = 0;
                        for (int i = 0; i < storeVersionListItem; i++) {
                            // append a zero to the shorter phone segment
                            if (i == phoneVersionListItem) {
                                num = phoneVersionListItem - i;
                                if(num < 0)
                                    num = 0;

                                StringBuilder value;

                                if(index  <= phoneVersionList.size() - 1)
                                    value = new StringBuilder(phoneVersionList.get(index));
                                else
                                    value = new StringBuilder();

                                for (int zero = 0; zero <= num; zero++)
                                    value.append("0");

                                if(phoneVersionListItem == 0)
                                    phoneVersionList.add(value.toString());
                                else
                                    phoneVersionList.set(index, value.toString());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int phoneVersion = 0;
        int storeVersion = 0;
        try {

            // Runs for the length of the phone list. Each side is built as the previous number's
            // decimal text followed by the next segment; a failed parse, a missing store segment
            // or an int overflow keeps that side's previous value. E.g. phone "1.2.0" against
            // store "1.2.1" gives 1 vs 1, 12 vs 12, then 120 vs 121, so the result is true.
            for (phoneVersionListIndex = 0; phoneVersionListIndex < phoneVersionList.size(); phoneVersionListIndex++) {

                if (phoneVersionListIndex == 0) {
                    try {
                        phoneVersion = Integer.parseInt(phoneVersionList.get(phoneVersionListIndex));
                    } catch (Exception e) {

                    }
                    try {
                        storeVersion = Integer.parseInt(storeVersionList.get(phoneVersionListIndex));
                    } catch (Exception e) {

                    }
                } else {


                    try {
                        phoneVersion = Integer.valueOf(String.valueOf(phoneVersion).concat(phoneVersionList.get(phoneVersionListIndex)));
                    } catch (Exception e) {
                    }

                    try {
                        storeVersion = Integer.valueOf(String.valueOf(storeVersion).concat(storeVersionList.get(phoneVersionListIndex)));
                    } catch (Exception e) {

                    }
                }

                // A larger phone prefix does not stop the loop; only a smaller one returns early,
                // so the result is false unless some prefix has the phone value below the store
                // value.
                if (phoneVersion < storeVersion)
                    return true;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
