// Stand-in for the consent SDK's form error (callers read nothing from it).
package consent;

public class ConsentError {
}
