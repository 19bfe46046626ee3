package provider;

/**
 * What FirstServiceProvider and SecondServiceProvider hand out; each call makes a new one.
 */
public class Service {
}
