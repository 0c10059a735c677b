// Stands in for data binding's generated code: an Android Gradle build writes this interface for
// each app, and no Maven build here can. The example uses no binding adapters, so it is empty.
package androidx.databinding

interface DataBindingComponent
