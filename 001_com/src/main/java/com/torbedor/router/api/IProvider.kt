package com.torbedor.router.api

/** Marker of a service that the router hands out by path. */
interface IProvider
