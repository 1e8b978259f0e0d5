/*
 * A plain pair of public name and value strings, with no behavior.
 */
package clock.proto.nasc.com.protoclock;

public class Param
{
    public String name;
    public String value;
}
