package com.albelix.api;

import com.albelix.myfitapplib.App;

/**
 * An error as the screens show it: a code, a title and a description. Titles and descriptions may
 * be given as string resources; they are read in the app's language.
 */
public class MFResponseError {

    private int code;
    private String title;
    private String description;
    private String errorSummary;

    public MFResponseError() {
    }

    public MFResponseError(int code, String title, String description) {
        this.code = code;
        this.title = title;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitle(int stringRes) {
        this.title = App.getLocaleContext().getString(stringRes);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescription(int stringRes) {
        this.description = App.getLocaleContext().getString(stringRes);
    }

    public String getErrorSummary() {
        return errorSummary;
    }

    public void setErrorSummary(String errorSummary) {
        this.errorSummary = errorSummary;
    }
}
