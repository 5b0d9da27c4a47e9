/*
 * Models one class-schedule session that fromJSON builds from the server's JSON, plus display
 * helpers the screens call. fromJSON reads every key with a fallback, so absent keys leave null,
 * false, empty lists or the enum defaults. Nested objects become the small Named, Price,
 * Reservation and SpotCell holders, or nested schedule buttons. The display methods combine fields
 * into text for location, price, dates in the site's time zone, availability and struck-through
 * originals, pulling strings and colours through App. The class is marked for Parceler.
 */
package com.albelix.mfClass.model;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;

import com.albelix.contrast.R;
import com.albelix.myfitapplib.App;
import com.albelix.utils.DateUtils;
import com.albelix.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.parceler.Parcel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One session of the class schedule as the server sends it for the signed-in member: what, where,
 * when and with whom, the member's booking, and the buttons the server offers for it.
 */
@Parcel
public class MFScheduleItem {

    /** A named part of a session: its site (with a time zone), leader, level or type. */
    @Parcel
    public static class Named {
        public String id;
        String name;
        /**
         * A time zone ID that format passes to TimeZone.getTimeZone when this Named is the site.
         */
        String timeZone;

        public String getName() {
            return name;
        }

        public String getTimeZone() {
            return timeZone;
        }
    }

    @Parcel
    public static class Price {
        /**
         * NaN, not null, when the price object has no price number, because optDouble falls back
         * to NaN.
         */
        public Double price;
        String currency;

        public String getCurrency() {
            return currency;
        }
    }

    /** Spots left of the capacity, and how many wait for one. */
    @Parcel
    public static class Reservation {
        /**
         * Null means the server sent no availability, while capacity and waitlist default to 0
         * when missing. getAvailabilityInfo relies on that difference: null means unknown, 0 means
         * full.
         */
        public Integer availability;
        Integer capacity;
        Integer waitlist;
    }

    /** The member's spot in the room and the button that opens the spot picker. */
    @Parcel
    public static class SpotCell {
        String title;
        String buttonName;
        /**
         * Parsed as a full schedule button, with its own steps and eligibility.
         */
        MFEventScheduleButtons spotViewAction;

        public String getTitle() {
            return title;
        }

        public String getButtonName() {
            return buttonName;
        }

        public MFEventScheduleButtons getSpotViewAction() {
            return spotViewAction;
        }
    }

    public boolean isDetailsAvailable;
    public String title;
    public Named levels;
    /**
     * Default until fromJSON overwrites it with whatever MFSessionStatusType.from returns for the
     * sent text.
     */
    public MFSessionStatusType bookingStatus = MFSessionStatusType.UNKNOWN;
    public String imageURL;
    public List<MFEventScheduleButtons> scheduleButtons = new ArrayList<>();
    public boolean isShowFavourite;
    public boolean isShowAddToCal;
    public boolean isShowShare;
    public SpotCell spotItemCellData;
    /**
     * Created up front, so the display helpers can read its fields without a null check even when
     * the JSON has no reservation.
     */
    public Reservation reservation = new Reservation();
    public VideoContent videoContent;
    String id;
    String secondaryName;
    String description;
    String resourceName;
    Named site;
    Named subSite;
    Named leader;
    Named type;
    List<MFScheduleItemCategory> categories = new ArrayList<>();
    Price price;
    Price paidPrice;
    String priceDescription;
    String bookingStatusDisplayName;
    String userStatusTitle;
    String userStatusMsg;
    /**
     * fromJSON replaces this; a missing or unknown eventStatus text falls back to SCHEDULED
     * through MFEventStatusType.from.
     */
    MFEventStatusType eventStatus = MFEventStatusType.SCHEDULED;
    /** What a changed session was before, one line each. */
    List<String> originals = new ArrayList<>();
    String statusName;
    String statusDesc;
    String programId;
    String activityId;
    String myBookingId;
    boolean isShowBook;
    boolean refreshDetail;
    Date startTime;
    Date endTime;
    Integer duration;

    public MFScheduleItem() {
    }

    public static MFScheduleItem fromJSON(JSONObject json) {
        MFScheduleItem item = new MFScheduleItem();
        // Details count as available unless the server says false.
        item.isDetailsAvailable = json.optBoolean("isDetailsAvailable", true);
        item.id = json.optString("id", null);
        item.title = json.optString("title", null);
        item.secondaryName = json.optString("secondaryName", null);
        item.description = json.optString("description", null);
        item.imageURL = json.optString("imageURL", null);
        item.resourceName = json.optString("resourceName", null);
        // named returns null for an absent object, so site, sub-site, leader, levels and type may
        // each be null. addDetail in the base activity checks the site before reading its name.
        item.site = named(json.optJSONObject("site"));
        item.subSite = named(json.optJSONObject("subSite"));
        item.leader = named(json.optJSONObject("leader"));
        item.levels = named(json.optJSONObject("levels"));
        item.type = named(json.optJSONObject("type"));
        JSONArray categories = json.optJSONArray("categories");
        for (int i = 0; categories != null && i < categories.length(); i++) {
            item.categories.add(new MFScheduleItemCategory(categories.optJSONObject(i)));
        }
        item.price = price(json.optJSONObject("price"));
        item.paidPrice = price(json.optJSONObject("paidPrice"));
        item.priceDescription = json.optString("priceDescription", null);
        // optString without a fallback gives an empty string for a missing key, so from receives a
        // non-null text here.
        item.bookingStatus = MFSessionStatusType.from(json.optString("bookingStatus"));
        item.bookingStatusDisplayName = json.optString("bookingStatusDisplayName", null);
        item.userStatusTitle = json.optString("userStatusTitle", null);
        item.userStatusMsg = json.optString("userStatusMsg", null);
        item.eventStatus = MFEventStatusType.from(json.optString("eventStatus"));
        JSONArray originals = json.optJSONArray("originals");
        for (int i = 0; originals != null && i < originals.length(); i++) {
            item.originals.add(originals.optString(i));
        }
        item.statusName = json.optString("statusName", null);
        item.statusDesc = json.optString("statusDesc", null);
        item.programId = json.optString("programId", null);
        item.activityId = json.optString("activityId", null);
        item.myBookingId = json.optString("myBookingId", null);
        item.isShowBook = json.optBoolean("isShowBook");
        item.isShowFavourite = json.optBoolean("isShowFavourite");
        item.isShowAddToCal = json.optBoolean("isShowAddToCal");
        item.isShowShare = json.optBoolean("isShowShare");
        item.refreshDetail = json.optBoolean("refreshDetail");
        item.startTime = DateUtils.parseISO8601(json.optString("startTime", null));
        item.endTime = DateUtils.parseISO8601(json.optString("endTime", null));
        // has separates a missing duration, which stays null, from a sent one; a sent value that
        // is not a number becomes 0 through optInt.
        item.duration = json.has("duration") ? json.optInt("duration") : null;
        JSONObject reservation = json.optJSONObject("reservation");
        if (reservation != null) {
            item.reservation.availability = reservation.has("availability") ? reservation.optInt("availability") : null;
            item.reservation.capacity = reservation.optInt("capacity");
            item.reservation.waitlist = reservation.optInt("waitlist");
        }
        JSONArray buttons = json.optJSONArray("scheduleButtons");
        // Buttons keep the server's order; each one parses its own step names.
        for (int i = 0; buttons != null && i < buttons.length(); i++) {
            item.scheduleButtons.add(new MFEventScheduleButtons(buttons.optJSONObject(i)));
        }
        JSONObject spot = json.optJSONObject("spotItemCellData");
        if (spot != null) {
            item.spotItemCellData = new SpotCell();
            item.spotItemCellData.title = spot.optString("title", null);
            item.spotItemCellData.buttonName = spot.optString("buttonName", null);
            JSONObject action = spot.optJSONObject("spotViewAction");
            // A spot cell can exist without an action, which leaves spotViewAction null.
            item.spotItemCellData.spotViewAction = action == null ? null : new MFEventScheduleButtons(action);
        }
        JSONObject video = json.optJSONObject("videoContent");
        item.videoContent = video == null ? null : new VideoContent(video);
        return item;
    }

    private static Named named(JSONObject json) {
        if (json == null) {
            return null;
        }
        Named named = new Named();
        named.id = json.optString("id", null);
        named.name = json.optString("name", null);
        named.timeZone = json.optString("timeZone", null);
        return named;
    }

    private static Price price(JSONObject json) {
        if (json == null) {
            return null;
        }
        Price price = new Price();
        price.price = json.optDouble("price");
        price.currency = json.optString("currency", null);
        return price;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSecondaryName() {
        return secondaryName;
    }

    public String getDescription() {
        return description;
    }

    public String getResourceName() {
        return resourceName;
    }

    public Named getSite() {
        return site;
    }

    public Named getSubSite() {
        return subSite;
    }

    public Named getLeader() {
        return leader;
    }

    public Named getType() {
        return type;
    }

    public List<MFScheduleItemCategory> getCategories() {
        return categories;
    }

    /** Room, site and sub-site, those that are known. */
    public String getLocationToDisplay() {
        List<String> parts = new ArrayList<>();
        // Room comes first, then site, then sub-site, and null or empty parts are skipped.
        // resourceName Studio 2 with site Central and no sub-site gives "Studio 2, Central"; with
        // none known the result is an empty string.
        for (String part : new String[]{resourceName, site == null ? null : site.name, subSite == null ? null : subSite.name}) {
            if (part != null && !part.isEmpty()) {
                parts.add(part);
            }
        }
        return TextUtils.join(", ", parts);
    }

    public String getDurationToDisplay() {
        // Null only when no duration was sent, so a duration of 0 still gets the formatted text.
        return duration == null ? null : App.getLocaleContext().getString(R.string.mf_duration_minutes, duration);
    }

    public String getPriceDisplay() {
        // Utils.formatPrice formats the currency and amount; with no price object the result is
        // null.
        return price == null ? null : Utils.formatPrice(price.currency, price.price);
    }

    public String getPriceDescription() {
        return priceDescription;
    }

    /** The price with its description, when the session has a price. */
    public String getFormattedPriceText() {
        String display = getPriceDisplay();
        // A description of "per class" gives the formatted price followed by " · per class".
        // Without a price the result stays null, even when a description exists.
        return display == null || priceDescription == null ? display : display + " · " + priceDescription;
    }

    public Price getPaidPrice() {
        return paidPrice;
    }

    public MFSessionStatusType getBookingStatus() {
        return bookingStatus;
    }

    public String getBookingStatusDisplayName() {
        return bookingStatusDisplayName;
    }

    public String getUserStatusTitle() {
        return userStatusTitle;
    }

    public String getUserStatusMsg() {
        return userStatusMsg;
    }

    public int getBookingStatusBgDetailColor() {
        // BOOKED and WAITLISTED get their own colours and every other status gets the grey one.
        // The resource id is resolved to a colour value through App.
        int colour = bookingStatus == MFSessionStatusType.BOOKED ? R.color.mf_status_booked
                : bookingStatus == MFSessionStatusType.WAITLISTED ? R.color.mf_status_waitlisted : R.color.subtext_grey;
        return App.instance().getColor(colour);
    }

    public MFEventStatusType getEventStatus() {
        return eventStatus;
    }

    public String getEventStatusDisplayShortName() {
        // Only CANCELLED gets the cancelled label; every other status, SCHEDULED included, gets
        // the changed label.
        return App.getLocaleContext().getString(eventStatus == MFEventStatusType.CANCELLED
                ? R.string.mf_event_status_cancelled : R.string.mf_event_status_changed);
    }

    public int getEventStatusBgResource() {
        // Same split as the short name: the cancelled background for CANCELLED, the changed one
        // for anything else.
        return eventStatus == MFEventStatusType.CANCELLED ? R.drawable.mf_status_cancelled : R.drawable.mf_status_changed;
    }

    public List<String> getOriginals() {
        return originals;
    }

    /** The originals of a changed session, struck through. */
    public CharSequence getSpannableString() {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (String original : originals) {
            // A newline goes before every original except the first, outside any span, so each
            // line is struck separately; with no originals the text is empty.
            if (text.length() > 0) {
                text.append('\n');
            }
            int start = text.length();
            text.append(original);
            // The span covers only the text just appended, from start to the current end.
            text.setSpan(new StrikethroughSpan(), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public String getProgramId() {
        return programId;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getMyBookingId() {
        return myBookingId;
    }

    public boolean isShowBook() {
        return isShowBook;
    }

    public boolean getRefreshDetail() {
        return refreshDetail;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public Integer getDuration() {
        return duration;
    }

    /** Start date and time to end time, in the site's time zone. */
    public String getDateAndTimeToDisplay() {
        // Without a start there is no date text at all, even when an end time is known.
        if (startTime == null) {
            return null;
        }
        // A duration takes priority over endTime. A start of 18:00 with a duration of 45 adds 45 ×
        // 60000 = 2,700,000 ms, giving an end of 18:45. The long literal keeps the product from
        // overflowing int.
        Date end = duration != null ? new Date(startTime.getTime() + duration * 60000L) : endTime;
        String text = format("d MMM yyyy, HH:mm", startTime);
        // Without any end, only the start text is returned. With one, the end time follows an en
        // dash, as in "…, 18:00 – 18:45".
        return end == null ? text : text + " – " + format("HH:mm", end);
    }

    public String getDay() {
        // EEEE gives the full weekday name in the device locale, in the site's zone when it is
        // known.
        return startTime == null ? null : format("EEEE", startTime);
    }

    public String getAvailabilityInfo() {
        if (reservation.availability == null) {
            return null;
        }
        // A positive count is shown together with the capacity, for example 3 and 20; zero or a
        // negative count shows the full text.
        return reservation.availability > 0
                ? App.getLocaleContext().getString(R.string.mf_availability_info, reservation.availability, reservation.capacity)
                : App.getLocaleContext().getString(R.string.mf_availability_full);
    }

    public String getWaitlistInDetailPage() {
        // Zero waiting, which is also what a reservation without a waitlist key gives, shows
        // nothing.
        return reservation.waitlist == null || reservation.waitlist == 0 ? null
                : App.getLocaleContext().getString(R.string.mf_waitlist_info, reservation.waitlist);
    }

    private String format(String pattern, Date date) {
        // A new formatter is made per call, in the device locale. The site's zone applies when
        // known; otherwise the device default zone is used. TimeZone.getTimeZone falls back to GMT
        // for an unknown ID.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        if (site != null && site.timeZone != null) {
            format.setTimeZone(TimeZone.getTimeZone(site.timeZone));
        }
        return format.format(date);
    }
}
