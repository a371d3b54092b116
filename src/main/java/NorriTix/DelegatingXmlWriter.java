/*
 * Forwards every overridden DataNode operation, reads and writes alike, to the node its
 * ConnectionContext returns at the moment of the call. The owner's node is looked up again on each
 * call, so if the owner replaces it, later calls reach the replacement. None of the overrides
 * touches this object's own DataNode state.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import rssbus.RSBException;

public class DelegatingXmlWriter extends DataNode{
	private ConnectionContext owner=null;
	/**
	 * owner must not be null: every override dereferences it, so a null owner fails on the first
	 * call with NullPointerException.
	 */
	public DelegatingXmlWriter(ConnectionContext owner){
		this.owner=owner;
	}
	String namePrefix="_";
	@Override
	public void setProperty(String name,String value){
		owner.getDataNode().setProperty(name,value);
		return;
	}
	@Override
	public void merge(DataNode node){
		// The node passed in is handed on as is, so merging into this object changes the owner's
		// node.
		owner.getDataNode().merge(node);
		return;
	}
	@Override
	public void setValue(String path,String value)
		throws RSBException{
		owner.getDataNode().setValue(path,value);
		return;
	}
	@Override
	public void remove(String path)
		throws RSBException{
		owner.getDataNode().remove(path);
		return;
	}
	@Override
	public void clear(){
		owner.getDataNode().clear();
		return;
	}
	@Override
	public DataNode getNode(String path,boolean flag)
		throws RSBException{
		// The result comes straight from the owner's node, so callers then work on that tree
		// rather than on this object.
		return owner.getDataNode().getNode(path,flag);
	}
	@Override
	public void copyFrom(DataNode node,boolean flag)
		throws RSBException{
		owner.getDataNode().copyFrom(node,flag);
		return;
	}
	@Override
	public String getValue(String path,boolean flag)
		throws RSBException{
		return owner.getDataNode().getValue(path,flag);
	}
	@Override
	public String getValueAt(String path,boolean flag,int index)
		throws RSBException{
		return owner.getDataNode().getValueAt(path,flag,index);
	}
	@Override
	public int getCount(String path,boolean flag)
		throws RSBException{
		return owner.getDataNode().getCount(path,flag);
	}
	@Override
	public Vector getValues(String path,boolean flag){
		return owner.getDataNode().getValues(path,flag);
	}
	@Override
	public String getText(String path,boolean flag){
		return owner.getDataNode().getText(path,flag);
	}
	@Override
	public ArrayList getItems(){
		return owner.getDataNode().getItems();
	}
	@Override
	public String getProperty(String name){
		return owner.getDataNode().getProperty(name);
	}
	@Override
	public HashMap getProperties(){
		return owner.getDataNode().getProperties();
	}
	@Override
	public Vector getNodes(String path,boolean flag){
		return owner.getDataNode().getNodes(path,flag);
	}
	@Override
	public void addValue(String path,String value)
		throws RSBException{
		owner.getDataNode().addValue(path,value);
		return;
	}
	@Override
	public boolean hasValue(String path,String value){
		return owner.getDataNode().hasValue(path,value);
	}
	@Override
	public void insertValue(String path,String value)
		throws RSBException{
		owner.getDataNode().insertValue(path,value);
		return;
	}
	@Override
	public void putProperty(String name,String value){
		owner.getDataNode().putProperty(name,value);
		return;
	}
	@Override
	public void setValues(String path,Vector values){
		owner.getDataNode().setValues(path,values);
		return;
	}
	@Override
	public void setItems(ArrayList items){
		owner.getDataNode().setItems(items);
		return;
	}


}
