package app.autostart;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.List;

/**
 * Matching and launch data for one vendor. Brand and action stay null unless set. A null action
 * makes launchEntry go straight to the components.
 */
public class AutoStartEntry {
    public String manufacturer;

    public String brand;

    public List<ComponentName> components;

    public String action;

    public AutoStartEntry() {
        this.components = new ArrayList<ComponentName>();
    }

    /**
     * Order of addition is launch order. Duplicates are kept and would be tried twice.
     */
    public void addComponent(String packageName, String className) {
        components.add(new ComponentName(packageName, className));
    }


    public String getAction() {
        return action;
    }

    public String getBrand() {
        return brand;
    }

    public List<ComponentName> getComponents() {
        return components;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }


    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }
}
