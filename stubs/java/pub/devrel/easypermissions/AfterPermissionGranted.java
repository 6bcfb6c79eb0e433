// Stand-in for pub.devrel.easypermissions.AfterPermissionGranted (googlesamples easypermissions),
// which no registry serves in a support-library version: marks the method EasyPermissions runs
// once every permission asked with the request code given here is granted.
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    int value();
}
