package com.bravano.vvportal.qr;

import com.bravano.vvportal.model.BannerItem;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.ShelfItem;

/***
 * Contains various type checks.
 */
public class ItemTypes {

    // Individual type checks
    public static boolean isType20(int type) {
        return type == 20;
    }

    public static boolean isType21(int type) {
        return type == 21;
    }

    public static boolean isType22(int type) {
        return type == 22;
    }

    public static boolean isType21Or22(int type) {
        return type == 21 || type == 22;
    }

    public static boolean isType2(int type) {
        return type == 2;
    }

    public static boolean isType3(int type) {
        return type == 3;
    }

    public static boolean isType2Or3(int type) {
        return isType2(type) || isType3(type);
    }

    public static boolean isType4(int type) {
        return type == 4;
    }

    public static boolean isType9(int type) {
        return type == 9;
    }

    public static boolean isType10(int type) {
        return type == 10;
    }

    public static boolean isType11(int type) {
        return type == 11;
    }

    public static boolean isType12(int type) {
        return type == 12;
    }

    public static boolean isType13(int type) {
        return type == 13;
    }

    public static boolean isType14(int type) {
        return type == 14;
    }

    private static boolean isType18(int type) {
        return type == 18;
    }

    public static boolean isTypeMinusTwo(int type) {
        return type == -2;
    }

    public static boolean isType0(int type) {
        return type == 0;
    }

    public static boolean isType1(int type) {
        return type == 1;
    }

    public static boolean isBookType1(int type) {
        return type == 1;
    }

    public static boolean isType0Or12(int type) {
        return type == 0 || isType12(type);
    }

    public static boolean isEntryFlagOne(BannerItem bannerItem) {
        return bannerItem instanceof Series && ((Series) bannerItem).flag == 1;
    }

    /** A shelf item of type 1 holds a book (type 2 a series), as the shelf queries build them. */
    public static boolean isShelfFlagOne(ShelfItem shelfItem) {
        return shelfItem.type == 1;
    }

    public static boolean hasPayload(Series series) {
        return series.payload != null;
    }

    public static boolean isSubtype22(int subtype) {
        return isType22(subtype);
    }

    public static boolean isSubtype18(int subtype) {
        return isType18(subtype);
    }

    public static boolean isSubtype11(int subtype) {
        return isType11(subtype);
    }

    // Grouped type checks

    public static boolean isGroupTwo(int type, int subtype) {
        // True only when type is 1 and subtype is one of 4, 22, 11 or 10.
        return isType1WithType4Or22(type, subtype) || isType1WithEleven(type, subtype) || isType1WithTen(type, subtype);
    }

    public static boolean isGroupTwoEntry(BannerItem entry) {
        // Only BookItem entries can match; any other BannerItem gives false.
        return isEntryType4Or22(entry) || isEntryTypeEleven(entry) || isEntryTypeTen(entry);
    }

    public static boolean isGroupThree(int type) {
        return isType4(type) || isType13(type) || isType22(type) || isType10(type);
    }

    public static boolean isGroupOne(int type) {
        // Same set as the subtype side of isGroupTwo: 4, 22, 11, 10.
        return isType4Or22(type) || isType11(type) || isType10(type);
    }

    public static boolean isType1WithType4Or22(int type, int subtype) {
        return isType1(type) && isType4Or22(subtype);
    }

    public static boolean isType1WithEleven(int type, int subtype) {
        return isType1(type) && isType11(subtype);
    }

    public static boolean isType1WithTen(int type, int subtype) {
        return isType1(type) && isType10(subtype);
    }

    public static boolean isType4Or22(int type) {
        return isType4(type) || isType22(type);
    }

    public static boolean isEntryType4Or22(BannerItem entry) {
        return entry instanceof BookItem && isType4Or22(((BookItem) entry).type);
    }

    public static boolean isEntryTypeEleven(BannerItem entry) {
        return entry instanceof BookItem && isType11(((BookItem) entry).type);
    }

    public static boolean isEntryTypeTen(BannerItem entry) {
        return entry instanceof BookItem && isType10(((BookItem) entry).type);
    }

    public static boolean isType0Or1Or12(int type) {
        return isType0Or12(type) || isBookType1(type);
    }

    public static boolean isType13Or7(int type) {
        return type == 13 || type == 7;
    }

    // Additional type handling

    public static int normalizeType(int type) {
        // Maps 13, 10, 11, 8, 9 and 22 to 1; every other value passes through unchanged.
        return (isType13(type) || isType10(type) || isType11(type) || type == 8 || isType9(type) || isType22(type))
                ? 1
                : type;
    }

    /**
     * Only book types 4, 22, 9, 11, 13 and 10 have a mapping; 4 maps to 8, and every other value
     * returns defaultValue.
     */
    public static int getImmediateTypeFromBookType(int bookType, int defaultValue) {
        // -1 marks no mapping, so a book type can never itself produce -1 here.
        int immediateType = -1;
        if (bookType == 4) {
            immediateType = 8;
        } else if (bookType == 22) {
            immediateType = 22;
        } else if (bookType == 9) {
            immediateType = 9;
        } else if (bookType == 11) {
            immediateType = 11;
        } else if (bookType == 13) {
            immediateType = 13;
        } else if (bookType == 10) {
            immediateType = 10;
        }
        return immediateType != -1 ? immediateType : defaultValue;
    }

    public static boolean isKnownBookType(int value) {
        // The set is 0, 1, 4, 9, 10, 11, 12, 13, 18 and 22; 12 is also covered by the first check.
        return isType0Or1Or12(value)
                || isType4(value)
                || isType13(value)
                || isType11(value)
                || isType10(value)
                || isType12(value)
                || isType18(value)
                || isType9(value)
                || isType22(value);
    }

    /**
     * Only 8 changes, turning into 4; this undoes the 4-to-8 step in getImmediateTypeFromBookType,
     * while 13, 10 and 11 come back as they are.
     */
    public static int getLegacyType(int type) {
        if (isType13(type)) return 13;
        if (isType10(type)) return 10;
        if (isType11(type)) return 11;
        if (type == 8) return 4;
        return type;
    }

    // Download task groups

    public static boolean isType0OrType1(int type) {
        return isType0(type) || isType1(type);
    }

    /** A book downloaded as pages or one file (0, 1, 12): its progress shows as a book's. */
    public static boolean isBook(int type) {
        return isType0Or1Or12(type);
    }

    /** A book type other than a media column: it downloads as a resource (the resource table holds its size). */
    public static boolean isResource(int type) {
        return isKnownBookType(type) && !isMedia(type);
    }

    /** Book type 4, a media column: its lessons come as the book's "column" list. */
    public static boolean isMedia(int type) {
        return isType4(type);
    }

    /** Book type 22, a course: its lessons come in the book's "course" object. */
    public static boolean isCourse(int type) {
        return isType22(type);
    }

    /** The book types that hold lessons (4, 13, 22 and 10), whose lesson lists the detail parser builds. */
    public static boolean isCourseType(int type) {
        return isGroupThree(type);
    }

    /** Book type 1, a book of pages, whose page width and height are kept. */
    public static boolean hasPageSize(int type) {
        return isBookType1(type);
    }

    /** Book type 1, a book of pages: a classroom textbook, whose pages the classroom progress keeps. */
    public static boolean isClassroomType(int type) {
        return isBookType1(type);
    }

    /** Item type 1, a single item (a book) bought by itself. */
    public static boolean isGoodsType(int type) {
        return isType1(type);
    }

    /** Item type 2, a series: a package of books bought together. */
    public static boolean isPackageType(int type) {
        return isType2(type);
    }
}
