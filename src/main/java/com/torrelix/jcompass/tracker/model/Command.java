package com.torrelix.jcompass.tracker.model;

/**
 * A request to the other device; the body holds only "command", for example "positionSingle".
 */
public class Command extends Message {

    private Command() {
        super("command");
    }

    public Command(String command) {
        super("command");
        put("command", command);
    }

    public String getCommand() {
        return (String) get("command");
    }

    public static Command fromJson(String json) {
        return (Command) Message.fromJson(json, new Command());
    }

    /**
     * Commands other than positionSingle and positionPeriodic need no permission.
     */
    @Override
    public String getPermission() {
        if ("positionSingle".equals(getCommand())) {
            return "PERMISSION_POSITION_SINGLE";
        } else if ("positionPeriodic".equals(getCommand())) {
            return "PERMISSION_POSITION_PERIODIC";
        }
        return super.getPermission();
    }
}
