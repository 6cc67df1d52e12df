/*
 * Holds one captured screen: its identifier, title, class name, type, the tick passed in at
 * creation, and optionally the screen shown behind it. Values given to a constructor have getters
 * but no setters; only the manual and replaceWithPrevious flags can change afterwards.
 */
package app.session;

import pro.userx.server.model.request.DeviceScreenType;

public class DeviceScreenHolder {
  private String identifier;
  private String title;
  private String className;
  private DeviceScreenType type;
  /**
   * Null when built with the first constructor. toString prints it through its own toString, so a
   * chain of background screens prints nested inside one another.
   */
  private DeviceScreenHolder backgroundScreen;
  private long systemTick;
  /**
   * Both flags start false whichever constructor is used.
   */
  private boolean replaceWithPrevious = false;
  private boolean manual = false;

  public DeviceScreenHolder(String identifier, String title, String className, DeviceScreenType type,
          long systemTick) {
    this.identifier = identifier;
    this.title = title;
    this.className = className;
    this.type = type;
    this.systemTick = systemTick;
  }

  /**
   * Identical to the first constructor except that it also links the background screen, stored as
   * given, null included.
   */
  public DeviceScreenHolder(String identifier, String title, String className, DeviceScreenType type,
          DeviceScreenHolder backgroundScreen, long systemTick) {
    this.identifier = identifier;
    this.title = title;
    this.className = className;
    this.type = type;
    this.backgroundScreen = backgroundScreen;
    this.systemTick = systemTick;
  }

  public DeviceScreenHolder getBackgroundScreen() {
    return backgroundScreen;
  }

  public void setManual(boolean manual) {
    this.manual = manual;
  }

  public String getClassName() {
    return className;
  }

  public void setReplaceWithPrevious(boolean replaceWithPrevious) {
    this.replaceWithPrevious = replaceWithPrevious;
  }

  public String getIdentifier() {
    return identifier;
  }

  public long getSystemTick() {
    return systemTick;
  }

  public String getTitle() {
    return title;
  }

  public DeviceScreenType getType() {
    return type;
  }

  public boolean isManual() {
    return manual;
  }

  @Override
  public String toString() {
    return "DeviceScreenHolder{" +
            "identifier='" + identifier + '\'' +
            ", title='" + title + '\'' +
            ", className='" + className + '\'' +
            ", type=" + type +
            ", backgroundScreen=" + backgroundScreen +
            ", systemTick=" + systemTick +
            ", replaceWithPrevious=" + replaceWithPrevious +
            ", manual=" + manual +
            '}';
  }
}
