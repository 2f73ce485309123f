/*
 * Enumerates the item formats the API can report, pairing each wire code with a label string
 * resource. fromCode turns a server code into a constant, and toString resolves the label through
 * the application context. getBitmap picks a placeholder cover image, and isDownloadable tests
 * membership in a fixed list of electronic formats. Codes often differ from constant names, so
 * lookups from server data go through fromCode rather than valueOf.
 */
package com.selsanex.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selsanex.R;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.utils.LogUtils;

public enum Format {
    /**
     * The first argument is the code sent by the server and matched by fromCode; the second is the
     * label returned by toString. Some constants share a label, e.g. RESTRICTED_BOOK_CD and
     * TALKING_BOOK both use talking_book.
     */
    AUDIO_BOOK("AB", R.string.audio_book),
    BOOK("BK", R.string.book),
    BOOK_CD("BOOK_CD", R.string.book_cd),
    CD("CD", R.string.cd),
    DVD("DVD", R.string.dvd),
    BIG_BK("BIG_BK", R.string.big_bk),
    EBOOK("EBOOK", R.string.ebook),
    UNKNOWN("UK", R.string.unknown),
    BRAILLE("BR", R.string.braille),
    AUDIO_CASSETTE("CS", R.string.audio_cassette),
    GAME_AND_MEDIA("CDROM", R.string.game_and_media),
    ELECTRONIC_JOURNAL("EJ", R.string.electronic_journal),
    ELECTRONIC_RESOURCE("ER", R.string.electronic_resource),
    LARGE_PRINT("LPRINT", R.string.large_print),
    MAGAZINE("MAG", R.string.magazine),
    MAP("MAP", R.string.map),
    TALKING_BOOK("TB", R.string.talking_book),
    VIDEO_CASSETTE("VC", R.string.video_cassette),
    ACTIVITY_KIT("KIT", R.string.kit),
    OTHER("OT", R.string.other),
    ANALOG_DISCS("LP", R.string.analog_discs),
    MUSICAL_NOTATION("MN", R.string.scores_music),
    MUSIC_CD("MUSIC_CD", R.string.music_cd),
    MUSIC_CS("MUSIC_CS", R.string.music_cs),
    MICROFORM("MF", R.string.microform),
    MUSIC_ONLINE("MUSIC_ONLINE", R.string.streaming_audio),
    MP3_CD("MP3_CD", R.string.mp3_cd),
    NEWSPAPER("NEWSPAPER", R.string.newspaper),
    BOARD_BOOK("BOARD_BK", R.string.board_book),
    BOOK_PLUS_CD("BOOK_PCD", R.string.book_plus_cd),
    COMIC_BOOK("COMIC_BK", R.string.comic_book),
    PLAYAWAY_AUDIOBOOK("PLAYAWAY_AUDIOBOOK", R.string.playaway_audiobook),
    SPOKEN_CD("SPOKEN_CD", R.string.spoken_cd),
    BLURAY("BLURAY", R.string.bluray),
    BOOK_CLUB_KIT("BOOK_CLUB_KIT", R.string.book_club_kit),
    VIDEO_DOWNLOAD("VIDEO_DOWNLOAD", R.string.downloadable_video),
    DAISY("DAISY", R.string.daisy),
    PLAYAWAY("PLAYAWAY", R.string.playaway),
    RESTRICTED_BOOK_CD("RESTRICTED_BOOK_CD", R.string.talking_book),
    VIDEO_ONLINE("VIDEO_ONLINE", R.string.streaming_video),
    PAPERBACK("PAPERBACK", R.string.paperback),
    WEBSITE("WEBSITE", R.string.website_format),
    PHOTOGRAPH("PHOTOGRAPH", R.string.photographs),
    MIXED_MATERIAL("MIXED_MATERIAL", R.string.mixed_material),
    MANUSCRIPT("MANUSCRIPT", R.string.manuscript),
    FILM("FILM", R.string.film),
    MUSIC_DOWNLOAD("MUSIC_DOWNLOAD", R.string.downloadable_music),
    MANUSCRIPT_MUSIC("MANUSCRIPT_MUSIC", R.string.manuscript_music),
    NONSTANSARD_VIDEO("NONSTANDARD_VIDEO", R.string.non_standard_video),
    PAINTING("PAINTING", R.string.painting_graphic_art),
    SLIDE("SLIDE", R.string.slide_transparency),
    THREE_D_OBJECT("THREE_D_OBJECT", R.string.three_d_object),
    ONLINE_IMAGE("ONLINE_IMAGE", R.string.online_images),
    GRAPHIC_NOVEL("GRAPHIC_NOVEL", R.string.graphic_novel),
    MISC_SOUND_RECORDING("MISC_SOUND_RECORDING", R.string.misc_sound),
    DEVICE("DEVICE", R.string.device),
    VIDEO_GAME("VIDEO_GAME", R.string.video_game),
    /**
     * Has no label resource, so its -1 makes toString return an empty string; fromCode reaches it
     * only through the code "ANY".
     */
    ANY("ANY", -1), //all formats
    RESTRICTED_BOOK_MP3("RESTRICTED_BOOK_MP3", R.string.restricted_book_mp3),
    BLURAY_3D("BLURAY_3D", R.string.bluray_3d),
    RESTRICTED_BOOK_CS("RESTRICTED_BOOK_CS", R.string.restricted_book_cs),
    ATLAS("ATLAS", R.string.atlas),
    PRELOADED_EBOOK("PRELOADED_EBOOK", R.string.preloaded_ebook),
    PRINTED_EPHEMERA("PRINTED_EPHEMERA", R.string.printed_ephemera),
    AB_ONLINE("AB_ONLINE", R.string.ab_online),
    ;

    /**
     * Formats for which isDownloadable returns true. AUDIO_BOOK is listed here, while physical
     * audio formats such as BOOK_CD and MP3_CD are not.
     */
    private static final Format[] DOWNLOADABLE_RESOURCE = new Format[]{
            EBOOK,
            WEBSITE,
            MUSIC_DOWNLOAD,
            VIDEO_DOWNLOAD,
            AUDIO_BOOK,
            ELECTRONIC_JOURNAL,
            ELECTRONIC_RESOURCE,
            MUSIC_ONLINE,
            ONLINE_IMAGE,
            VIDEO_ONLINE,
            AB_ONLINE};

    private String code;
    private int resId;

    Format(final String code, final int resId) {
        this.code = code;
        this.resId = resId;
    }

    public String getCode() {
        return this.code;
    }

    /**
     * Returns the localized label taken from the ApplicationManager context, not the constant
     * name. Its result therefore cannot be passed back to valueOf or fromCode.
     */
    @Override
    public String toString() {
        String resValue = "";
        if (resId != -1) {
            resValue = ApplicationManager.getInstance().getContext().getString(resId);
        }
        return resValue;
    }

    /**
     * Decodes a new bitmap from resources on each call, with no caching. The checks run in order,
     * and the final branch gives every remaining format the generic image, UNKNOWN and ANY
     * included. AUDIO_BOOK and BOOK_CD share the CD picture, and PLAYAWAY_AUDIOBOOK uses the book
     * picture.
     */
    public Bitmap getBitmap() {
        Context context = ApplicationManager.getInstance().getContext();
        Bitmap bitmap;


        if (DVD.equals(this) || BLURAY.equals(this)) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_def_dvd);
        } else if (CD.equals(this) || MUSIC_CD.equals(this) || MP3_CD.equals(this)) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_def_music_cd);
        } else if (EBOOK.equals(this)) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_def_ebook);
        } else if (BOOK_CD.equals(this)) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_def_cd);
        } else if (BOOK.equals(this) || BOARD_BOOK.equals(this) || PLAYAWAY_AUDIOBOOK.equals(this)) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_def_book);
        } else if (AUDIO_BOOK.equals(this)) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_def_cd);
        } else if (ELECTRONIC_JOURNAL.equals(this)) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_def_journal_eformat);
        } else if (LARGE_PRINT.equals(this)) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_def_largeprint);
        } else if (GAME_AND_MEDIA.equals(this)) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_def_games);
        } else if (MAGAZINE.equals(this)) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_def_journal);
        } else if (DEVICE.equals(this)) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_def_device);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_def_other);
        }
        return bitmap;
    }

    /**
     * Scans every constant and compares codes exactly and case-sensitively; e.g. "AB" yields
     * AUDIO_BOOK and "ab" yields null. A null or unknown code returns null after a debug log, so
     * callers have to check the result.
     */
    public static Format fromCode(String code) {
        Format[] formates = Format.values();
        Format format = null;
        for (int i = 0; i < formates.length; i++) {
            if (formates[i].getCode().equals(code)) {
                format = formates[i];
                break;
            }
        }
        if (format == null) {
            LogUtils.d("Format null, code: " + code);
        }
        return format;
    }

    /**
     * Linear membership check against DOWNLOADABLE_RESOURCE; for example, EBOOK returns true and
     * BOOK returns false.
     */
    public boolean isDownloadable() {
        for (int i = 0; i < DOWNLOADABLE_RESOURCE.length; i++) {
            if (this.equals(DOWNLOADABLE_RESOURCE[i])) {
                return true;
            }
        }
        return false;
    }
}
