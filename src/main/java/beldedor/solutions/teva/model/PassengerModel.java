/*
 * A class with no fields or methods, so its instances carry no data.
 */
package beldedor.solutions.teva.model;

public class PassengerModel {
}
