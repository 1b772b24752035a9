/*
 * Serializable model type with no fields; Lombok's @Data generates its methods.
 */
package com.meltevex.weatherapp.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class Sys implements Serializable {
}
