/*
 * Three public fields with no accessors: latitude and longitude as doubles, speed as a float.
 */
package beldedor.solutions.teva.model;

public class LocationDTO {
    public double latitude;
    public double longitude;
    public float speed;
}
