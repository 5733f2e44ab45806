/*
 * Describes one configurable product option: its title, code, label and placeholder text, whether
 * it is required, multiple or visible, how it is entered, and a default value. It holds two
 * separate lists of OptionValue, options and choices. Each list is either replaced with a setter
 * or built one item at a time by an add method that creates the list on first use.
 */
package com.qualaro.data;

import java.util.ArrayList;
import java.util.List;

public class ProductOption {
    private String title;
    private String code;
    private String label;
    /**
     * required and visible are primitives, so like multiple they start false.
     */
    private boolean multiple = false;
    private boolean required;
    private String placeholder;
    private OptionValue defaultOption;
    /**
     * options and choices stay null until a setter or the first add call, so getters can return
     * null.
     */
    private List<OptionValue> options;
    private List<OptionValue> choices;
    private InputType inputType;
    private boolean visible;


    /**
     * Stored in inputType, which is null until setInputType is called.
     */
    public enum InputType {
        TEXT_INPUT,
        RADIO_BUTTON,
        CHECK_BOX,
        DROP_DOWN,
        DATE_TIME_PICKER
    }

    public void setPlaceholder(String val) {
        placeholder = val;
    }

    public List<OptionValue> getOptions() {
        return options;
    }
    public void setOptions(List<OptionValue> val) {
        options = val;
    }
    public String getLabel() {
        return label;
    }
    public void setLabel(String val) {
        this.label = val;
    }

    public void setTitle(String val) {
        title = val;
    }

    public void setCode(String val) {
        this.code = val;
    }
    public String getCode() {
        return this.code;
    }
    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Boolean getRequired() {
        return required;
    }


    public void addOption(OptionValue optionValue) {
        // Creates the list lazily, so getOptions returns null if no option was ever added or set.
        if (options == null) {
            options = new ArrayList<>();
        }
        options.add(optionValue);
    }
    public OptionValue getDefaultOption() {
        return defaultOption;
    }
    public void setDefaultOption(OptionValue option) {
        defaultOption = option;
    }
    public InputType getInputType() {
        return inputType;
    }
    public void setInputType(InputType inputType) {
        this.inputType = inputType;
    }

    public void addChoice(OptionValue optionValue) {
        // Same lazy creation as addOption, but it fills choices, a separate list from options.
        if (choices == null) {
            choices = new ArrayList<>();
        }
        choices.add(optionValue);
    }

    public void setVisible(boolean val) {
        visible = val;
    }
    public Boolean getVisible() {
        return visible;
    }


    public List<OptionValue> getChoices() {
        return choices;
    }

    /**
     * After this call, addChoice appends to the caller's list, which must therefore support add.
     */
    public void setChoices(List<OptionValue> choices) {
        this.choices = choices;
    }

    public void setMultiple(boolean val) {
        multiple = val;
    }

    public boolean getMultiple() {
        return this.multiple;
    }
}
