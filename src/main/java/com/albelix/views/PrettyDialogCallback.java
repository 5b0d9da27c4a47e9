/*
 * Click action for PrettyDialog.addButton, run with no arguments.
 */
package com.albelix.views;

public interface PrettyDialogCallback {
    void onClick();
}
