package ted.permission.ui;

/**
 * Passed to PermissionDialogs.Builder, which does not read it.
 */
public interface BuilderAccess {
}
