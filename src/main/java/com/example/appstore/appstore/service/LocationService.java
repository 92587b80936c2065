/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.example.appstore.appstore.service;

public class LocationService {
}
