// Stand-in for the Mobile Ads initialization status (callers read nothing from it).
package adinit;

public class InitStatus {
}
