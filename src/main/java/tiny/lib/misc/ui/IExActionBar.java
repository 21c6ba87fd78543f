package tiny.lib.misc.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Deprecated contract for a custom action bar. It combines title and subtitle, icon, back button,
 * progress indicator, menu buttons, a switch and tabs. The menu is exposed as an ExActionBarMenu,
 * and clicks come back through OnActionClickListener. Popup menus are built on demand through
 * OnBuildPopUpMenuListener. The int overloads of setTitle, setSubTitle and setIcon take resource
 * ids, while the CharSequence and Drawable overloads accept null. getTitle and getSubTitle may
 * return null, but getIcon and getView are declared never to return null, so implementations must
 * keep a drawable and resolve every id they are asked for.
 */
@Deprecated
public interface IExActionBar {

    /**
     * Used for CustomView of ActionBar
     *
     * @param resId Android ResID for the Item
     * @return Returns the Item of ResID
     */
    @NotNull
    public View getView(int resId);

    /**
     * TRUE if the Item is active. False otherwise
     *
     * @return TRUE if the Item is active
     */
    public boolean isTitleVisible();

    /**
     * Set Visibility of Title Item (TextView).
     *
     * @param b visibility of Item
     */
    public void setTitleVisible(boolean b);

    /**
     * Sets the Listener which get invoked if the Title was clicked.
     *
     * @param onTitleClickListener Listener for the Item
     */
    public void setOnTitleClickListener(View.OnClickListener onTitleClickListener);

    /**
     * Sets the String for the Title
     *
     * @param title String for the Title
     */
    public void setTitle(@Nullable CharSequence title);

    /**
     * Sets the String for the Title
     *
     * @param title StringID for the Title
     */
    public void setTitle(int title);

    /**
     * Gets the Title
     *
     * @return Returns String of title
     */
    @Nullable
    public String getTitle();

    /**
     * Returns the Visibility of Icon (ImageView)
     *
     * @return Returns TRUE if visible. False otherwise
     */
    public boolean isIconVisible();

    /**
     * Sets Visibility of Icon (ImageView)
     *
     * @param b TRUE will make the Item visible
     */
    public void setIconVisible(boolean b);

    /**
     * Controls whether the icon reacts to clicks. It pairs with setOnIconClickListener, which sets
     * the callback itself.
     */
    public void setIconClickable(boolean b);

    /**
     * Gets the SubTitle
     *
     * @return Returns String of SubTitle
     */
    @Nullable
    public String getSubTitle();

    /**
     * Sets the String for the SubTitle
     *
     * @param subTitle String for the SubTitle
     */
    public void setSubTitle(@Nullable CharSequence subTitle);

    /**
     * Sets the String for the SubTitle
     *
     * @param subTitle StringID for the Title
     */
    public void setSubTitle(int subTitle);

    /**
     * Gets the Drawable of Icon (ImageView)
     *
     * @return Returns the Drawable of the Icon
     */
    @NotNull
    public Drawable getIcon();

    /**
     * Sets the Drawable of Icon (ImageView)
     *
     * @param icon Drawable for the Item
     */
    public void setIcon(@Nullable Drawable icon);

    /**
     * Sets the Drawable of Icon (ImageView)
     *
     * @param iconResID ResID of Drawable icon
     */
    public void setIcon(int iconResID);

    /**
     * Sets the Listener which get invoked if Icon was clicked.
     *
     * @param onIconClickListener Listener for the Item
     */
    public void setOnIconClickListener(View.OnClickListener onIconClickListener);

    /**
     * Returns the Visibility State of Back-Button.
     *
     * @return Returns the State.
     */
    public boolean isBackButtonVisible();

    /**
     * Sets the Visibility State of Back-Button.
     *
     * @param b State.
     */
    public void setBackButtonVisible(boolean b);

    /**
     * Sets the Listener which get invoked if Back-Button was clicked.
     *
     * @param backListener Listener for the Item
     */
    public void setOnBackClickListener(View.OnClickListener backListener);

    /**
     * Returns the Visibility of ProgressBar (CircleRotating)
     *
     * @return Returns TRUE if visible. False otherwise
     */
    public boolean isProgressVisible();

    /**
     * Sets the Visibility of ProgressBar (CircleRotating)
     *
     * @param b TRUE will make the item visible.
     */
    public void setProgressVisible(boolean b);

    /**
     * Returns the Visibility of Menu-Buttons.
     *
     * @return Returns TRUE if visible. False otherwise
     */
    public boolean isButtonsVisible();

    /**
     * Sets the Visibility of Menu-Buttons.
     *
     * @param b TRUE will make the buttons visible.
     */
    public void setButtonsVisible(boolean b);

    /**
     * Sets the Menu for this ActionBar
     *
     * @param menuResId ResID of Android Menu
     */
    public void setMenu(int menuResId);

    /**
     * Gets the Instance of ExActionBarMenu
     *
     * @return Returns the Instance of ExActionBarMenu for this ActionBar
     */
    @Nullable
    public ExActionBarMenu getMenu();

    /**
     * Sets the Listener which get invoked if MenuItem was clicked.
     *
     * @param onActionClickListener Listener for the Item
     */
    public void setOnActionClickListener(OnActionClickListener onActionClickListener);

    /**
     * Sets the Listener which get invoked if a PopUp-Menu needs to be build.
     *
     * @param onBuildPopUpMenuListener Listener for the Item
     */
    public void setOnBuildPopUpMenuListener(OnBuildPopUpMenuListener onBuildPopUpMenuListener);

    /**
     * Invokes callOnClick() of given Item.
     *
     * @param resId ResID of the Item
     */
    public void callOnClick(int resId);

    /**
     * Sets the checked State of the Switch (CheckBox)
     *
     * @param isChecked TRUE will check the Switch.
     */
    public void setSwitchChecked(boolean isChecked);

    /**
     * Activates or deactivates the Switch (CheckBox)
     *
     * @param b TRUE will enable the Switch.
     */
    public void setSwitchEnabled(boolean b);

    /**
     * Makes the Switch (CheckBox) visible or invisible.
     *
     * @param switchIsVisible TRUE will make the Switch visible.
     */
    public void setSwitchVisible(boolean switchIsVisible);

    /**
     * Sets the Listener which get invoked if Switch-state changes.
     *
     * @param onCheckedChangeListener Listener for the Item
     */
    public void setSwitchCheckedListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener);

    /**
     * Sets the Position of the Switch-Object.
     *
     * @param position Position of the Switch
     */
    public void setSwitchPosition(SwitchPosition position);

    /**
     * Shows or hides the Tabs
     *
     * @param b TRUE will make the Tabs visible.
     */
    public void setTabsVisible(boolean b);

    /**
     * Returns the Visibility of Tabs.
     *
     * @return Returns TRUE if visible. False otherwise
     */
    public boolean isTabsVisible();
}
